/*
 * Serves the in-memory mongo-java-server instead of a real MongoDB server, so all data, the seeded
 * shop database included, is lost when the process ends.
 */
package stubs;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import java.util.Arrays;

import org.bson.Document;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server: the in-memory mongo-java-server on 127.0.0.1 at the given port
 * (27017 by default), until the process is stopped. With --seed it first gets a small "shop"
 * database to look at.
 */
public class MongoStandIn {

  public static void main(String[] args) throws InterruptedException {
    int port = Arrays.stream(args).filter(a -> a.matches("\\d+")).findFirst().map(Integer::parseInt).orElse(27017);
    MongoServer server = new MongoServer(new MemoryBackend());
    server.bind("127.0.0.1", port);
    if (Arrays.asList(args).contains("--seed")) {
      try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
        MongoDatabase shop = client.getDatabase("shop");
        shop.getCollection("customers").insertMany(Arrays.asList(
            new Document("name", "Ann").append("city", "Oslo").append("orders", 3),
            new Document("name", "Bo").append("city", "Lund").append("orders", 1)));
        shop.getCollection("customers").createIndex(new Document("name", 1), new IndexOptions().name("name_1"));
        shop.getCollection("orders").insertOne(new Document("customer", "Ann").append("total", 12.5));
      }
    }
    System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
    Thread.currentThread().join();
  }
}
