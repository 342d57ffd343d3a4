// Stand-in for the protobuf runtime ByteString of the BidMachine SDK (com.explorestack.protobuf).
package com.explorestack.protobuf;

public abstract class ByteString {
}
