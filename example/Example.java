import java.io.IOException;
import java.util.Hashtable;

/**
 * Shows a caller how to use HTTPHelper: a GET with a query parameter, then a POST of a small form,
 * against the server URL given on the command line.
 */
public class Example {
    /**
     * This class is not instantiable.
     */
    private Example() {
    }

    /**
     * Runs the example.
     *
     * @param args args[0] is the server URL, eg http://127.0.0.1:8000/
     * @throws IOException if there was a problem communicating with the server.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Example URL");
            System.exit(2);
        }
        final String url = args[0];

        final Hashtable query = new Hashtable();
        query.put("q", "phone books");
        System.out.println("GET: " + HTTPHelper.get(url, query));

        final Hashtable form = new Hashtable();
        form.put("name", "J Doe");
        form.put("city", "Paris");
        System.out.println("POST: " + HTTPHelper.post(url, form));
    }
}
