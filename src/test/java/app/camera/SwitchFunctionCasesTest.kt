/*
 * Tests SwitchFunction case by case: each test builds it from a target object and a case number,
 * invokes it with one argument and checks the value returned or the change to the target. The
 * cases cover a constant expression, a type projection printed with its variance, failing a
 * future, cancelling a token source, printing a descriptor element by index, and filling a
 * ClassSerialDescriptorBuilder.
 */
package app.camera

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.*
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.*
import kotlinx.serialization.internal.*
import org.junit.Assert.*
import org.junit.Test

class SwitchFunctionCasesTest {
    /**
     * Builds a serializer whose only content is a descriptor with the given name, so tests can
     * compare it by identity or read its serial name back.
     */
    private fun serializer(name: String) = object : KSerializer<Any> {
        override val descriptor = SerialDescriptorImpl(name)
    }

    @Test
    fun constantGivesItsValue() {
        assertEquals(5, SwitchFunction(Expression.Constant(5), 2).invoke(MutableDocument()))
    }

    @Test
    fun typeArgumentAsText() {
        val type = object : KType {
            override val classifier = null
            override val arguments = listOf<KTypeProjection>()
            override val isMarkedNullable = false
            override val annotations = listOf<Annotation>()
            override fun toString() = "T"
        }
        // A contravariant projection prints as "in " followed by the type's toString, so "T" gives
        // "in T".
        assertEquals("in T", SwitchFunction(TypeReference(), 3).invoke(KTypeProjection.contravariant(type)))
    }

    @Test
    fun futureFailsWithThrowable() {
        val future = CompletableFuture<Any>()
        SwitchFunction(future, 4).invoke(RuntimeException())
        assertTrue(future.isCompletedExceptionally)
    }

    @Test
    fun tokenSourceCancelled() {
        val source = CancellationTokenSource()
        SwitchFunction(source, 5).invoke(RuntimeException())
        assertTrue(source.token.isCancellationRequested)
    }

    @Test
    fun elementAsText() {
        val descriptor = SerialDescriptorImpl("Box", listOf("value" to SerialDescriptorImpl("Int")))
        // Index 0 picks the only element, printed as its name, a colon and its descriptor's serial
        // name.
        assertEquals("value: Int", SwitchFunction(descriptor, 6).invoke(0))
    }

    @Test
    fun objectAnnotationsOnBuilder() {
        val annotations = listOf(Deprecated("old"))
        val builder = ClassSerialDescriptorBuilder()
        SwitchFunction(ObjectSerializer<Unit>(annotations), 7).invoke(builder)
        assertEquals(annotations, builder.annotations)
    }

    @Test
    fun generatedElementAsText() {
        val descriptor = PluginGeneratedSerialDescriptor("Box", listOf("a" to SerialDescriptorImpl("X"), "b" to SerialDescriptorImpl("Y")))
        assertEquals("b: Y", SwitchFunction(descriptor, 8).invoke(1))
    }

    @Test
    fun tripleElementsOnBuilder() {
        val builder = ClassSerialDescriptorBuilder()
        SwitchFunction(TripleSerializer(serializer("A"), serializer("B"), serializer("C")), 9).invoke(builder)
        // The elements are named first, second and third, each paired with its serializer's
        // descriptor.
        assertEquals(listOf("firstA", "secondB", "thirdC"), builder.elements.map { it.first + it.second.serialName })
    }

    @Test
    fun contextualGivesSerializer() {
        val serializer = serializer("A")
        // Although the argument list holds another serializer, the case returns the one it was
        // built with.
        assertSame(serializer, SwitchFunction(serializer, 10).invoke(listOf(serializer("B"))))
    }
}
