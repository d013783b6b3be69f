package editor;

/**
 * Where the last trim wrote its file; VideoEditorActivity stores that path and clears it.
 */
public class TrimState {
    public static String outputPath = "";
}
