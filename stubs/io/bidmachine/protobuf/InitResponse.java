// Stand-in for the BidMachine SDK's protobuf messages: the init response.
package io.bidmachine.protobuf;

public class InitResponse {
}
