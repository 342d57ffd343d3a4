// Stand-in for the BidMachine SDK's network ad unit manager: keeps the auction result it is told.
package io.bidmachine;

public class NetworkAdUnitManager {
    public Object auctionWinner;
    public boolean auctionCleared;

    public void notifyNetworkAuctionResult(Object winner) {
        auctionWinner = winner;
    }

    public void notifyNetworkClearAuction() {
        auctionCleared = true;
    }
}
