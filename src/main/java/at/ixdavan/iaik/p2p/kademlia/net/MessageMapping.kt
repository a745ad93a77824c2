/*
 * Pairs a received message with an integer id; Connector.receive returns this type.
 */
package at.ixdavan.iaik.p2p.kademlia.net

import at.ixdavan.iaik.p2p.kademlia.message.Message

data class MessageMapping(val id: Int, val msg: Message)
