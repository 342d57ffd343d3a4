/*
 * Protocol string list that also takes and returns ByteString elements, with raw element access
 * and a read-only view.
 */
package ad.render;

import com.explorestack.protobuf.ByteString;

import java.util.List;

public interface ByteStringList extends ProtoStringList {
    void addByteString(ByteString byteString);

    ByteString getByteString(int index);

    Object getRaw(int index);

    List getUnderlyingElements();

    ByteStringList getUnmodifiableView();
}
