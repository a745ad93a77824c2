/*
 * Package-wide logger, used by EcUdpConnector while validating signatures.
 */
@file:JvmName("ConnectorKt")

package at.ixdavan.iaik.p2p.kademlia.net

import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}
