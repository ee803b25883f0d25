// Stands in for kotlinx-serialization's SerialDescriptorImpl and ClassSerialDescriptorBuilder.
package kotlinx.serialization.descriptors

open class SerialDescriptorImpl(val serialName: String, val elements: List<Pair<String, SerialDescriptorImpl>> = listOf()) {
    companion object {
        fun elementToString(descriptor: SerialDescriptorImpl, index: Int) =
            descriptor.elements[index].let { (name, element) -> "$name: ${element.serialName}" }
    }
}

class ClassSerialDescriptorBuilder {
    var annotations = listOf<Annotation>()
    /**
     * Accepts duplicate names, where kotlinx's element() rejects them.
     */
    val elements = mutableListOf<Pair<String, SerialDescriptorImpl>>()
}
