package arc.mf.data.mover.old;

/**
 * Describes the data transfer invitation type.
 *
 */
public enum DataTransferInvitationType {

    /**
     * Ordinals follow declaration order, so UPLOAD is 0 and DOWNLOAD is 1.
     */
    UPLOAD,

    DOWNLOAD
}
