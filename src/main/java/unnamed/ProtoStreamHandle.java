/*
 * A builder contract adding partial building and merging of another message.
 */
package unnamed;

/** Builder of a ProtoStream message. */
public interface ProtoStreamHandle extends ProtoStreamBase {
    /** Returns the message built so far, without checking required fields. */
    ProtoStream buildPartial();

    ProtoStreamHandle merge(ProtoStream other);
}
