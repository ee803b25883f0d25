// Stands in for kotlinx-serialization's KSerializer: a serializer known by its descriptor.
package kotlinx.serialization

import kotlinx.serialization.descriptors.SerialDescriptorImpl

interface KSerializer<T> {
    val descriptor: SerialDescriptorImpl
}
