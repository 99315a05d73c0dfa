/*
 * A single anonymous a_3 subclass instance parameterized with Any.
 */
package app.typetoken

val objectTypeToken: kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<Any> =
    object : kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<Any> {}
