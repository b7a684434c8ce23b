/*
 * Holds a case-mode name; instances compare by identity, not by name.
 */
package app.upload;

class CaseMode {
    public CaseMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private String name;
}
