/*
 * Single-method interface that turns a host string into an SshClient, so a lambda can supply it.
 */
package com.example.configuradorcameras

fun interface SshClientFactory {
    fun create(host: String): SshClient
}
