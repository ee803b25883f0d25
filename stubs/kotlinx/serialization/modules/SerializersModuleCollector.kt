// Stands in for kotlinx-serialization's SerializersModuleCollector: a contextual provider gives its one serializer.
package kotlinx.serialization.modules

import kotlinx.serialization.KSerializer

interface SerializersModuleCollector {
    object DefaultImpls {
        fun contextualSerializer(serializer: KSerializer<*>, typeArguments: List<*>) = serializer
    }
}
