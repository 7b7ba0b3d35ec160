/*
 * Holds three lookup maps for floor covering data. Products are keyed by string, while producers
 * and producer collections are keyed by integer. The constructor copies the caller's entries into
 * this object's own HashMaps.
 */
package de.qualadex.qualadex.viewmodels;

import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducerCollection;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;

import java.util.HashMap;

public class FloorCoveringProductsMetaViewModel {
    private HashMap<String, FloorCoveringProduct> products = new HashMap<>();
    private HashMap<Integer,FloorCoveringProducer> producers = new HashMap<>();
    private HashMap<Integer,FloorCoveringProducerCollection> producerCollections = new HashMap<>();

    public FloorCoveringProductsMetaViewModel() {}

    public FloorCoveringProductsMetaViewModel(HashMap<String, FloorCoveringProduct> products, HashMap<Integer, FloorCoveringProducer> producers, HashMap<Integer, FloorCoveringProducerCollection> producerCollections) {
        // Field initializers have already created the maps, so the arguments are merged into fresh
        // empty ones; a null argument leaves its map empty.
        this();
        if (products != null)
            this.products.putAll(products);

        if (producers != null)
            this.producers.putAll(producers);

        if (producerCollections != null)
            this.producerCollections.putAll(producerCollections);

    }

    /**
     * The getters return the live maps, so changes made by callers affect this object, while the
     * entry objects stay shared with the maps that were passed in.
     */
    public HashMap<String, FloorCoveringProduct> getProducts() {
        return products;
    }
    public HashMap<Integer,FloorCoveringProducer> getProducers() {
        return producers;
    }
    public HashMap<Integer,FloorCoveringProducerCollection> getProducerCollections() {
        return producerCollections;
    }
}
