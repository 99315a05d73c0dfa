/*
 * Declares a two-valued enum with the constants Get and Post.
 */
package net.daldetra.aputils.api

public enum class ApiMethod {
    Get,
    Post
}
