/*
 * Checks that Clojure proxy forms, evaluated in each of three namespaces, produce instances of the
 * classes already on the classpath for PTransform and CustomCoder subclasses, and that those
 * instances still act as proxies. Each test passes source text to eval, which puts an ns form with
 * shared imports and helper functions in front of it and runs it with load-string. The test then
 * inspects the vector that the final let returns. Checks compare classes by identity against
 * Class.forName, compare pipeline output as sorted strings, and compare the keys of
 * proxy-mappings.
 */
package datasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.PersistentVector;

import com.google.cloud.dataflow.sdk.coders.CannotProvideCoderException;
import com.google.cloud.dataflow.sdk.coders.Coder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Each test evaluates Clojure code as a caller's file does: an ns form for one of the namespaces,
 * then proxy forms, so proxy picks the class it finds on the classpath.
 */
public class ProxyClassesTest {

    /**
     * load-string evaluates every form in turn and returns the value of the last one, which is why
     * each test puts the let form last.
     */
    private static final IFn LOAD_STRING = Clojure.var("clojure.core", "load-string");

    /**
     * Transform tests loop over all three namespaces and expect a per-namespace PTransform proxy
     * class, while coder checks run only in datasplash.core.
     */
    private static final String[] TRANSFORM_NAMESPACES = {"datasplash.core", "datasplash.bq", "datasplash.examples"};

    /**
     * Unlike transformClass, this name is fixed to datasplash.core, so every coder check must
     * evaluate in that namespace to match it.
     */
    private static final String CODER_CLASS = "datasplash.core.proxy$com.google.cloud.dataflow.sdk.coders.CustomCoder$ff19274a";

    /**
     * HEADER begins with a space and closes the ns form with two parens, so "(ns " + ns + HEADER
     * becomes a complete ns form followed by two defns. thrown returns nil when f returns
     * normally, otherwise a vector of the exception class and message. pipeline always puts the
     * direct-runner flag ahead of any extra flags.
     */
    private static final String HEADER = " (:import [com.google.cloud.dataflow.sdk Pipeline]"
        + " [com.google.cloud.dataflow.sdk.coders Coder Coder$Context CustomCoder StringUtf8Coder]"
        + " [com.google.cloud.dataflow.sdk.options PipelineOptionsFactory]"
        + " [com.google.cloud.dataflow.sdk.transforms Count Create PTransform]"
        + " [com.google.cloud.dataflow.sdk.transforms.display DisplayData]"
        + " [com.google.cloud.dataflow.sdk.util CoderUtils]"
        + " [java.io ByteArrayInputStream DataInputStream DataOutputStream]))\n"
        + "(defn pipeline [& flags]\n"
        + "  (Pipeline/create (.create (PipelineOptionsFactory/fromArgs\n"
        + "    (into-array String (cons \"--runner=DirectPipelineRunner\" flags))))))\n"
        + "(defn thrown [f] (try (f) nil (catch Throwable e [(class e) (.getMessage e)])))\n";

    /**
     * ns is pasted into source text unquoted, so it must read as a valid symbol.
     */
    private static Object eval(String ns, String code) {
        return LOAD_STRING.invoke("(ns " + ns + HEADER + code);
    }

    /**
     * For "datasplash.bq" this gives "datasplash.bq.proxy$...PTransform$ff19274a", the class
     * expected for a PTransform proxy made in that namespace.
     */
    private static String transformClass(String ns) {
        return ns + ".proxy$com.google.cloud.dataflow.sdk.transforms.PTransform$ff19274a";
    }

    /** A class that proxy generated itself would have the same name but another class loader. */
    private static void assertProjectClass(String name, Object proxy) throws ClassNotFoundException {
        // Class.forName resolves through this test class's loader, so assertSame fails when the
        // instance's class came from another loader, even if the names are equal.
        assertSame(Class.forName(name), proxy.getClass());
    }

    private static void assertCompositeTransformRuns(String ns) throws Exception {
        // The let returns the proxy, whether validate received the same collection that apply was
        // given, and the counts. For input b, a, b, Count/perElement yields a→1 and b→2, which
        // print and sort as "KV{a, 1}", "KV{b, 2}".
        List<?> result = (List<?>) eval(ns,
            "(let [validated (atom nil)\n"
            + "      count-words (proxy [PTransform] [\"count-words\"]\n"
            + "                    (validate [input] (reset! validated input))\n"
            + "                    (apply [words] (.apply words (Count/perElement))))\n"
            + "      p (pipeline)\n"
            + "      words (.apply p (Create/of ^Iterable [\"b\" \"a\" \"b\"]))\n"
            + "      counts (.apply words count-words)]\n"
            + "  [count-words (identical? words @validated)\n"
            + "   (sort (map str (.getPCollection (.run p) counts)))])");
        assertProjectClass(transformClass(ns), result.get(0));
        // true means the validate entry ran and stored the very words collection in the atom.
        assertEquals(true, result.get(1));
        assertEquals(Arrays.asList("KV{a, 1}", "KV{b, 2}"), result.get(2));
    }

    @Test
    public void coreCompositeTransformRunsInAPipeline() throws Exception {
        assertCompositeTransformRuns("datasplash.core");
    }

    @Test
    public void bqCompositeTransformRunsInAPipeline() throws Exception {
        assertCompositeTransformRuns("datasplash.bq");
    }

    @Test
    public void examplesCompositeTransformRunsInAPipeline() throws Exception {
        assertCompositeTransformRuns("datasplash.examples");
    }

    @Test
    public void coderRoundTripsAndEncodesGroupByKeyKeys() throws Exception {
        // The coder's functions are compiled at run time, so the runner must not serialize them.
        List<?> result = (List<?>) eval("datasplash.core",
            "(let [encoded (atom [])\n"
            + "      coder (proxy [CustomCoder] []\n"
            + "              (encode [word out context] (swap! encoded conj word)\n"
            + "                (.writeUTF (DataOutputStream. out) word))\n"
            + "              (decode [in context] (.readUTF (DataInputStream. in)))\n"
            + "              (verifyDeterministic [& _]))\n"
            + "      round-trip (CoderUtils/decodeFromByteArray coder (CoderUtils/encodeToByteArray coder \"héllo\"))\n"
            + "      p (pipeline \"--testSerializability=false\" \"--testEncodability=false\")\n"
            + "      counts (-> p (.apply (.withCoder (Create/of ^Iterable [\"b\" \"a\" \"b\"]) coder))\n"
            + "                 (.apply (Count/perElement)))\n"
            + "      before-run (count @encoded)\n"
            + "      output (sort (map str (.getPCollection (.run p) counts)))]\n"
            + "  [coder round-trip output (set (drop before-run @encoded))])");
        // The encoded atom records every word that encode sees. before-run counts the calls made
        // by the round trip and during pipeline construction, so dropping them leaves only the
        // calls made while the pipeline ran.
        assertProjectClass(CODER_CLASS, result.get(0));
        // The accented character makes writeUTF and readUTF handle a multi-byte character, so the
        // round trip tests more than ASCII.
        assertEquals("héllo", result.get(1));
        assertEquals(Arrays.asList("KV{a, 1}", "KV{b, 2}"), result.get(2));
        // Evaluating a set literal gives a Clojure set to compare with the set the code built.
        // Equality with exactly a and b shows that the run encoded both grouped keys with this
        // coder.
        assertEquals(eval("user", "#{\"a\" \"b\"}"), result.get(3));
    }

    @Test
    public void updateProxyReplacesOnlyTheNamedEntries() throws Exception {
        // Each namespace's proxy is checked separately, because the expected class name depends on
        // the namespace.
        for (String ns : TRANSFORM_NAMESPACES) {
            List<?> result = (List<?>) eval(ns,
                "(let [t (proxy [PTransform] [\"t\"] (getName [] \"old\") (getKindString [] \"Kind\"))]\n"
                + "  (update-proxy t {\"getName\" (fn [this] \"new\")})\n"
                + "  [t (.getName t) (.getKindString t) (sort (keys (proxy-mappings t)))])");
            assertProjectClass(transformClass(ns), result.get(0));
            // subList(1, 4) skips the proxy itself. Both keys remaining in proxy-mappings shows
            // that update-proxy merged the new entry rather than replacing the map.
            assertEquals(Arrays.asList("new", "Kind", Arrays.asList("getKindString", "getName")), result.subList(1, 4));
        }
        List<?> result = (List<?>) eval("datasplash.core",
            "(let [c (proxy [CustomCoder] [] (getEncodingId [] \"old\") (toString [] \"words\"))]\n"
            + "  (update-proxy c {\"getEncodingId\" (fn [this] \"new\")})\n"
            + "  [c (.getEncodingId c) (str c) (sort (keys (proxy-mappings c)))])");
        assertProjectClass(CODER_CLASS, result.get(0));
        // toString still returns "words" after the update, so only the getEncodingId entry
        // changed.
        assertEquals(Arrays.asList("new", "words", Arrays.asList("getEncodingId", "toString")), result.subList(1, 4));
    }

    @Test
    public void inheritedMethodRunsWhenThereIsNoEntry() throws Exception {
        for (String ns : TRANSFORM_NAMESPACES) {
            Object result = eval(ns,
                "(let [plain (proxy [PTransform] [\"plain\"])\n"
                + "      shown (proxy [PTransform] [\"plain\"] (getName [] \"shown\")\n"
                + "              (populateDisplayData [builder] (.add builder (DisplayData/item \"k\" \"v\"))))\n"
                + "      keys-of (fn [t] (map #(.getKey %) (.items (DisplayData/from t))))]\n"
                + "  [(.getName plain) (keys-of plain) (first (thrown #(.clone plain)))\n"
                + "   (.getName shown) (keys-of shown)])");
            // With no entries, getName returns the name passed to the constructor, there are no
            // display items, and clone throws. Only the overridden getName and populateDisplayData
            // change the result for shown.
            assertEquals(Arrays.asList("plain", Arrays.asList(), CloneNotSupportedException.class, "shown", Arrays.asList("k")),
                result);
        }
        Object result = eval("datasplash.core",
            "(let [plain (proxy [CustomCoder] [])\n"
            + "      equal (proxy [CustomCoder] [] (consistentWithEquals [] true))]\n"
            + "  [(.getEncodingId plain) (.consistentWithEquals plain) (.consistentWithEquals equal)])");
        // With no entry, getEncodingId returns the proxy's class name, here CODER_CLASS, and
        // consistentWithEquals returns false until an entry overrides it.
        assertEquals(Arrays.asList(CODER_CLASS, false, true), result);
    }

    @Test
    public void encodeAndDecodeWithoutAnEntryThrowNamingTheMethod() {
        Object result = eval("datasplash.core",
            "(let [c (proxy [CustomCoder] [])]\n"
            + "  [(thrown #(CoderUtils/encodeToByteArray c \"x\"))\n"
            + "   (thrown #(.decode c (ByteArrayInputStream. (byte-array 0)) Coder$Context/OUTER))])");
        // Each pair is the exception class and its message, and the message is just the method's
        // name.
        assertEquals(Arrays.asList(Arrays.asList(UnsupportedOperationException.class, "encode"),
            Arrays.asList(UnsupportedOperationException.class, "decode")), result);
    }

    @Test
    public void oneFunctionServesEveryOverload() {
        for (String ns : TRANSFORM_NAMESPACES) {
            Object result = eval(ns,
                "(let [calls (atom [])\n"
                + "      t (proxy [PTransform] []\n"
                + "          (getDefaultOutputCoder [& args] (swap! calls conj (count args)) (StringUtf8Coder/of)))\n"
                + "      plain (proxy [PTransform] [])\n"
                + "      words (.apply (pipeline) (Create/of ^Iterable [\"a\"]))]\n"
                + "  (.getDefaultOutputCoder t)\n"
                + "  (.getDefaultOutputCoder t words)\n"
                + "  (.getDefaultOutputCoder t words words)\n"
                + "  [@calls (first (thrown #(.getDefaultOutputCoder plain)))])");
            // The single variadic fn receives 0, 1 and 2 arguments for the three overloads.
            // Without an entry, the inherited method throws CannotProvideCoderException.
            assertEquals(Arrays.asList(Arrays.asList(0, 1, 2),
                CannotProvideCoderException.class), result);
        }
        Object result = eval("datasplash.core",
            "(let [calls (atom [])\n"
            + "      c (proxy [CustomCoder] [] (verifyDeterministic [& args] (swap! calls conj (map class args))))]\n"
            + "  (.verifyDeterministic c)\n"
            + "  (.verifyDeterministic c \"keys\" [(StringUtf8Coder/of)])\n"
            + "  (.verifyDeterministic c \"keys\" (into-array Coder [(StringUtf8Coder/of)]))\n"
            + "  [@calls (first (thrown #(.verifyDeterministic (proxy [CustomCoder] []))))])");
        // The List overload receives the Clojure vector as it is, while the array overload
        // receives a Coder[]. A coder with no entry throws NonDeterministicException.
        assertEquals(Arrays.asList(
            Arrays.asList(Arrays.asList(), Arrays.asList(String.class, PersistentVector.class),
                Arrays.asList(String.class, Coder[].class)),
            Coder.NonDeterministicException.class), result);
    }
}
