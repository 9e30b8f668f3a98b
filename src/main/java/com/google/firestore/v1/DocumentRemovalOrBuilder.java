/*
 * Read access to a document's name as a String or as bytes, an optional read time guarded by
 * hasReadTime, and the repeated removed target ids.
 */
package com.google.firestore.v1;

import java.util.List;

/**
 * Read access shared by DocumentRemoval and its Builder.
 */
public interface DocumentRemovalOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
    String getDocument();

    com.google.protobuf.ByteString getDocumentBytes();

    com.google.protobuf.Timestamp getReadTime();

    int getRemovedTargetIds(int index);

    int getRemovedTargetIdsCount();

    List<Integer> getRemovedTargetIdsList();

    boolean hasReadTime();
}
