/*
 * Declares a type that exposes a Descriptor through a read-only property.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.o0_2

import wa.Descriptor

interface DescriptorHolder : o0_2 {
    val descriptor: Descriptor
}
