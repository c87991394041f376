/*
 * Wraps a product name fixed at construction, which toString returns unchanged.
 */
package t3.common.licensing;

/**
 * The software product a licence manager works for.
 */
public class Product {

    private final String name;

    public Product(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
