// Creates the keyspace blackcheck on the local Cassandra when it is missing; run by db/cassandra start.
import com.datastax.driver.core.Cluster;

public class CreateKeyspace {
    public static void main(String[] args) {
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").withPort(9042).build()) {
            // Replication factor 1 suits a single local node, and IF NOT EXISTS makes reruns
            // harmless.
            cluster.connect().execute("CREATE KEYSPACE IF NOT EXISTS blackcheck"
                    + " WITH replication = {'class':'SimpleStrategy', 'replication_factor':1}");
        }
    }
}
