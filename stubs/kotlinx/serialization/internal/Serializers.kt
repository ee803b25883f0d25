// Stands in for kotlinx-serialization's ObjectSerializer, PluginGeneratedSerialDescriptor and TripleSerializer.
package kotlinx.serialization.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl

class ObjectSerializer<T>(val annotations: List<Annotation>) {
    companion object {
        fun buildDescriptor(serializer: ObjectSerializer<*>, builder: ClassSerialDescriptorBuilder) {
            builder.annotations = serializer.annotations
        }
    }
}

class PluginGeneratedSerialDescriptor(serialName: String, elements: List<Pair<String, SerialDescriptorImpl>>) :
    SerialDescriptorImpl(serialName, elements) {
    companion object {
        fun elementToString(descriptor: PluginGeneratedSerialDescriptor, index: Int) = SerialDescriptorImpl.elementToString(descriptor, index)
    }
}

class TripleSerializer<A, B, C>(val first: KSerializer<A>, val second: KSerializer<B>, val third: KSerializer<C>) {
    companion object {
        fun buildDescriptor(serializer: TripleSerializer<*, *, *>, builder: ClassSerialDescriptorBuilder) {
            builder.elements += listOf(
                "first" to serializer.first.descriptor,
                "second" to serializer.second.descriptor,
                "third" to serializer.third.descriptor,
            )
        }
    }
}
