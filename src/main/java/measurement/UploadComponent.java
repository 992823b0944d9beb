/*
 * A ServiceComponent whose uploadStartMillis ServiceCore.startUploading sets to the current
 * wall-clock time.
 */
package measurement;

/** The service's uploader; uploadStartMillis is 0 until uploading starts. */
public final class UploadComponent extends ServiceComponent {
    public long uploadStartMillis;

    public UploadComponent(ServiceCore core) {
        super(core);
    }
}
