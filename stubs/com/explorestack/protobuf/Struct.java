// Stand-in for the protobuf runtime Struct of the BidMachine SDK (com.explorestack.protobuf).
package com.explorestack.protobuf;

public class Struct {
}
