package CalroVia;

/**
 * How many times a vCard property has come so far (its values are name#1, name#2, ...).
 */
class PropertyGroup {
    int count = 1;

    void increment() {
        count++;
    }
}
