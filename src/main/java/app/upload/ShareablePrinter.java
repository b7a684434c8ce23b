/*
 * Prints a readable description of a share to standard output, branching on isManifest. Manifests
 * are shown as downloads with file count, size and destination. Every other share is cast to
 * UploadSpec and shown as an upload with its requested path context. Both branches use
 * printDetails for the optional name, description, terms of use and validity.
 */
package app.upload;

import arc.utils.DateTime;

public class ShareablePrinter {

    public static void printShareable(Share z) {
        if (z.isManifest()) {
            ShareManifest m = (ShareManifest) z;
            System.out.println("Shareable type: Download");
            System.out.println();
            printDetails(m);
            System.out.println();
            System.out.println("Number of files:        " + m.getFileCount());
            // The size appears twice, as a raw byte count and in formatted form.
            System.out.println("Total size:             " + m.getTotalSize() + " byte(s) [" + SizeFormat.formatBytes(m.getTotalSize()) + "]");
            if (m.hasTargetDir()) {
                System.out.println("Destination:            " + m.resolveTargetDir());
            }
        } else {
            UploadSpec u = (UploadSpec) z;
            System.out.println("Shareable type: Upload");
            System.out.println();
            printDetails(u);
            if (u.isRequestPathContext()) {
                int nbParents = u.getNbParents();
                String pathContext;
                // 1 means the directory name alone and Integer.MAX_VALUE means every parent; any
                // other count is printed as is, so 3 gives "Directory name and 3 of its parents."
                switch (nbParents) {
                    case 1:
                        pathContext = "Directory name only.";
                        break;
                    case Integer.MAX_VALUE:
                        pathContext = "Directory name and all of its parents.";
                        break;
                    default:
                        pathContext = "Directory name and " + nbParents + " of its parents.";
                }
                System.out.println("Path Context Requested: " + pathContext);
            }
        }
    }

    /**
     * Each field is printed only when present, with a blank line after the name, description and
     * terms. For validity it prints whichever ends are set, then the isValid result.
     */
    private static void printDetails(Share z) {
        if (z.hasName()) {
            System.out.println("Name:                   " + z.getName());
            System.out.println();
        }

        if (z.getDescription() != null) {
            System.out.println("Description:            " + z.getDescription());
            System.out.println();
        }

        if (z.hasTermsOfUse()) {
            System.out.println("Terms of Use:");
            System.out.println();
            System.out.println(z.getTermsOfUse().getText());
            System.out.println();
        }

        if (z.hasValidity()) {
            if (z.getValidFrom() != null) {
                System.out.println("Valid From:             " + DateTime.format(z.getValidFrom()));
            }
            if (z.getValidTo() != null) {
                System.out.println("Valid To:               " + DateTime.format(z.getValidTo()));
            }
            System.out.println("Time is Valid:          " + z.isValid());
        }
    }
}
