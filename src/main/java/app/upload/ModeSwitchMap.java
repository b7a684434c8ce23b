/*
 * Gives DOWNLOAD case 1, ANY case 2 and UPLOAD case 3; the array is sized from Mode.values(), so
 * any other constant keeps 0.
 */
package app.upload;

import arc.mf.data.mover.cmdline.Mode;

public class ModeSwitchMap {

    // Maps Mode ordinals to switch case indices.
    public static final int[] $SwitchMap$arc$mf$data$mover$cmdline$Mode = new int[Mode.values().length];

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant absent from Mode
        // leaves its slot at 0 without failing class initialisation.
        try {
            $SwitchMap$arc$mf$data$mover$cmdline$Mode[Mode.DOWNLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$data$mover$cmdline$Mode[Mode.ANY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$data$mover$cmdline$Mode[Mode.UPLOAD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
