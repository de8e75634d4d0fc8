package com.example.configuradorcameras

import java.net.InetSocketAddress
import java.net.Socket

/**
 * Verifica se a porta HTTP da câmera está acessível via TCP.
 *
 * Tenta criar um socket para [CameraRepository.host]:[CameraRepository.httpPort]
 * e conectar dentro de 1000ms.
 *
 * A própria operação de conexão TCP é o ping — não há pacote de dados trocado.
 *
 * ## Condições de erro
 * - Timeout de 1s atingido
 * - Conexão recusada (porta fechada ou câmera offline)
 * - IP inválido ou inacessível na rede
 */
internal fun CameraRepository.connectHttpPort() {
    val address = InetSocketAddress(host, httpPort)
    // use closes the socket whether connect succeeds or throws. Failures reach the caller as
    // exceptions, with no return value.
    Socket().use { socket ->
        socket.connect(address, 1_000)
    }
}
