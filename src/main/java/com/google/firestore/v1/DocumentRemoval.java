/*
 * Holds one protobuf-lite message with a document name string (field 1), an optional read time
 * Timestamp (field 4) and a repeated list of int target ids (field 6). The nested Builder changes
 * fields only through copyOnWrite followed by the message's private mutators, so a message already
 * returned by a build call is not altered by later builder calls. All static parse methods hand
 * the shared default instance to GeneratedMessageLite, which calls back into dynamicMethod for new
 * instances, the parser and the field schema. An unset read time reads as the Timestamp default,
 * and hasReadTime is the only way to tell the two apart.
 */
package com.google.firestore.v1;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class DocumentRemoval extends com.google.protobuf.GeneratedMessageLite<DocumentRemoval, DocumentRemoval.Builder> implements DocumentRemovalOrBuilder {
    public static final int DOCUMENT_FIELD_NUMBER = 1;
    /**
     * Created once in the static block below and used as the starting point for builders, parsers
     * and clearDocument2, so it must never be mutated.
     */
    private static final DocumentRemoval DEFAULT_INSTANCE;
    public static final int READ_TIME_FIELD_NUMBER = 4;
    public static final int REMOVED_TARGET_IDS_FIELD_NUMBER = 6;
    /**
     * Built lazily in dynamicMethod; volatile so the unsynchronized first read there sees either
     * null or a fully constructed parser.
     */
    private static volatile com.google.protobuf.Parser<DocumentRemoval> PARSER;
    private String document_;
    /**
     * Null means unset; getReadTime and hasReadTime depend on that, so clearing sets null rather
     * than a default Timestamp.
     */
    private com.google.protobuf.Timestamp readTime_;
    /**
     * May hold the shared immutable empty list, so every mutation goes through
     * ensureRemovedTargetIdsMutable first.
     */
    private com.google.protobuf.Internal.IntList removedTargetIds_;
    private int removedTargetIdsMemoizedSerializedSize;

    /**
     * Each mutator first calls copyOnWrite so that the change lands on the builder's private
     * instance, then forwards to the matching private method of the message and returns this for
     * chaining.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<DocumentRemoval, Builder> implements DocumentRemovalOrBuilder {
        public Builder addAllRemovedTargetIds(Iterable<? extends Integer> values) {
            // Without this call, adding ids could change a message that an earlier build call
            // already returned.
            copyOnWrite();
            ((DocumentRemoval) instance).addAllRemovedTargetIds2(values);
            return this;
        }

        public Builder addRemovedTargetIds(int value) {
            copyOnWrite();
            ((DocumentRemoval) instance).addRemovedTargetId(value);
            return this;
        }

        public Builder clearDocument() {
            copyOnWrite();
            ((DocumentRemoval) instance).clearDocument2();
            return this;
        }

        public Builder clearReadTime() {
            copyOnWrite();
            ((DocumentRemoval) instance).clearReadTime2();
            return this;
        }

        public Builder clearRemovedTargetIds() {
            copyOnWrite();
            ((DocumentRemoval) instance).clearRemovedTargetIds2();
            return this;
        }

        @Override
        public String getDocument() {
            return instance.getDocument();
        }

        @Override
        public com.google.protobuf.ByteString getDocumentBytes() {
            return instance.getDocumentBytes();
        }

        @Override
        public com.google.protobuf.Timestamp getReadTime() {
            return instance.getReadTime();
        }

        @Override
        public int getRemovedTargetIds(int index) {
            return instance.getRemovedTargetIds(index);
        }

        @Override
        public int getRemovedTargetIdsCount() {
            return instance.getRemovedTargetIdsCount();
        }

        @Override
        public List<Integer> getRemovedTargetIdsList() {
            // The read-only wrapper stops callers from editing the builder's list directly and
            // bypassing copyOnWrite.
            return Collections.unmodifiableList(((DocumentRemoval) instance).getRemovedTargetIdsList());
        }

        @Override
        public boolean hasReadTime() {
            return instance.hasReadTime();
        }

        /**
         * Merges into the existing read time instead of replacing it; see mergeReadTime2 for how
         * the fields combine.
         */
        public Builder mergeReadTime(com.google.protobuf.Timestamp value) {
            copyOnWrite();
            ((DocumentRemoval) instance).mergeReadTime2(value);
            return this;
        }

        public Builder setDocument(String value) {
            copyOnWrite();
            ((DocumentRemoval) instance).setDocument2(value);
            return this;
        }

        /**
         * Invalid UTF-8 is rejected in setDocumentBytes2 before anything is stored.
         */
        public Builder setDocumentBytes(com.google.protobuf.ByteString value) {
            copyOnWrite();
            ((DocumentRemoval) instance).setDocumentBytes2(value);
            return this;
        }

        public Builder setReadTime(com.google.protobuf.Timestamp value) {
            copyOnWrite();
            ((DocumentRemoval) instance).setReadTime2(value);
            return this;
        }

        public Builder setRemovedTargetIds(int index, int value) {
            copyOnWrite();
            ((DocumentRemoval) instance).setRemovedTargetId(index, value);
            return this;
        }

        private Builder() {
            // A new builder starts from the shared default instance; copyOnWrite gives it its own
            // copy before the first change.
            super(DocumentRemoval.DEFAULT_INSTANCE);
        }

        public Builder setReadTime(com.google.protobuf.Timestamp.Builder builderForValue) {
            // The nested builder is built at call time, so later changes to builderForValue do not
            // reach this message.
            copyOnWrite();
            ((DocumentRemoval) instance).setReadTime2(builderForValue.build());
            return this;
        }
    }

    static {
        DocumentRemoval defaultInstance = new DocumentRemoval();
        DEFAULT_INSTANCE = defaultInstance;
        // Registration lets the protobuf runtime find the default instance by class when it parses
        // or builds messages of this type.
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(DocumentRemoval.class, defaultInstance);
    }

    private DocumentRemoval() {
        // The document starts as an empty string rather than null, and the id list starts as the
        // shared immutable empty list, so getters need no null checks for these two fields.
        this.removedTargetIdsMemoizedSerializedSize = -1;
        this.document_ = "";
        this.removedTargetIds_ = com.google.protobuf.GeneratedMessageLite.emptyIntList();
    }

    public static DocumentRemoval getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DocumentRemoval parseDelimitedFrom(InputStream inputStream) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static DocumentRemoval parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static com.google.protobuf.Parser<DocumentRemoval> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public String getDocument() {
        return this.document_;
    }

    @Override
    public com.google.protobuf.ByteString getDocumentBytes() {
        // Encodes the string to UTF-8 on each call, so repeated calls produce a new ByteString
        // each time.
        return com.google.protobuf.ByteString.copyFromUtf8(this.document_);
    }

    @Override
    public com.google.protobuf.Timestamp getReadTime() {
        com.google.protobuf.Timestamp readTime = this.readTime_;
        // An unset read time comes back as the Timestamp default instance, never null.
        return readTime == null ? com.google.protobuf.Timestamp.getDefaultInstance() : readTime;
    }

    @Override
    public int getRemovedTargetIds(int index) {
        return this.removedTargetIds_.getInt(index);
    }

    @Override
    public int getRemovedTargetIdsCount() {
        return this.removedTargetIds_.size();
    }

    @Override
    public List<Integer> getRemovedTargetIdsList() {
        // Returns the backing list itself, unlike the builder's getter, which wraps it.
        return this.removedTargetIds_;
    }

    @Override
    public boolean hasReadTime() {
        return this.readTime_ != null;
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        com.google.protobuf.Parser<DocumentRemoval> parser;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DocumentRemoval();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Gives the runtime the default instance and the three field names, from which it
                // derives how to parse and serialize this message.
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"document_", "readTime_", "removedTargetIds_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Fast path: once PARSER is set, no lock is taken.
                com.google.protobuf.Parser<DocumentRemoval> localParser = PARSER;
                if (localParser != null) {
                    return localParser;
                }
                // The second check under the class lock makes sure that racing threads create only
                // one parser and all of them return it.
                synchronized (DocumentRemoval.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Always reports the message as initialized, and the matching set case below
                // stores nothing.
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static Builder newBuilder(DocumentRemoval prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static DocumentRemoval parseDelimitedFrom(InputStream inputStream, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static DocumentRemoval parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DocumentRemoval parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static DocumentRemoval parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DocumentRemoval parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static DocumentRemoval parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static DocumentRemoval parseFrom(InputStream input) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static DocumentRemoval parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static DocumentRemoval parseFrom(com.google.protobuf.CodedInputStream input) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static DocumentRemoval parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private void addAllRemovedTargetIds2(Iterable<? extends Integer> values) {
        ensureRemovedTargetIdsMutable();
        // The list is made mutable first, then every value from the iterable is appended in
        // iteration order.
        com.google.protobuf.AbstractMessageLite.addAll(values, this.removedTargetIds_);
    }

    private void addRemovedTargetId(int value) {
        ensureRemovedTargetIdsMutable();
        this.removedTargetIds_.addInt(value);
    }

    private void clearDocument2() {
        // Restores the value set in the default instance's constructor.
        this.document_ = getDefaultInstance().getDocument();
    }

    private void clearReadTime2() {
        this.readTime_ = null;
    }

    private void clearRemovedTargetIds2() {
        // Swaps in the shared empty list instead of clearing in place, so a list shared with
        // another message is left untouched.
        this.removedTargetIds_ = com.google.protobuf.GeneratedMessageLite.emptyIntList();
    }

    private void ensureRemovedTargetIdsMutable() {
        com.google.protobuf.Internal.IntList tmp = this.removedTargetIds_;
        // Example: after clearRemovedTargetIds2 the field holds the shared immutable empty list,
        // so the first addRemovedTargetId takes a mutable copy here and later adds write to that
        // copy directly.
        if (!tmp.isModifiable()) {
            this.removedTargetIds_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void mergeReadTime2(com.google.protobuf.Timestamp value) {
        // Throws NullPointerException on null before any state changes.
        value.getClass();
        com.google.protobuf.Timestamp readTime = this.readTime_;
        // With no current value, or only the default, the incoming Timestamp is stored as is
        // rather than merged.
        if (readTime == null || readTime == com.google.protobuf.Timestamp.getDefaultInstance()) {
            this.readTime_ = value;
        } else {
            // Standard protobuf merge: non-default fields of value overwrite the current ones; for
            // example, current seconds 5, nanos 0 merged with seconds 0, nanos 7 gives seconds 5,
            // nanos 7.
            this.readTime_ = com.google.protobuf.Timestamp.newBuilder(this.readTime_).mergeFrom(value).buildPartial();
        }
    }

    private void setDocument2(String value) {
        value.getClass();
        this.document_ = value;
    }

    private void setDocumentBytes2(com.google.protobuf.ByteString value) {
        // Throws IllegalArgumentException for bytes that are not valid UTF-8, which leaves
        // document_ unchanged.
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.document_ = value.toStringUtf8();
    }

    private void setReadTime2(com.google.protobuf.Timestamp value) {
        value.getClass();
        this.readTime_ = value;
    }

    private void setRemovedTargetId(int index, int value) {
        ensureRemovedTargetIdsMutable();
        // The index must address an existing element; this replaces the element and never appends.
        this.removedTargetIds_.setInt(index, value);
    }
}
