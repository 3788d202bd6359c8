/*
 * Lets a PTransform have its overridable methods supplied at runtime as Clojure functions held in
 * one shared map keyed by method name. Each override looks up its name; when a function is found,
 * it is called with this object first and then the Java arguments, and otherwise the PTransform
 * behaviour runs. Until a map is installed, every lookup finds nothing and falls through.
 */
package datasplash.core.proxy$com.google.cloud.dataflow.sdk.transforms;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import com.google.cloud.dataflow.sdk.coders.CannotProvideCoderException;
import com.google.cloud.dataflow.sdk.coders.Coder;
import com.google.cloud.dataflow.sdk.transforms.PTransform;
import com.google.cloud.dataflow.sdk.transforms.display.DisplayData;
import com.google.cloud.dataflow.sdk.values.PInput;
import com.google.cloud.dataflow.sdk.values.POutput;
import com.google.cloud.dataflow.sdk.values.TypedPValue;

public class PTransform$ff19274a extends PTransform implements IProxy {

    /**
     * Volatile so that a map swapped in on one thread is seen by later lookups on others; the map
     * itself is immutable, so a reader never sees a half-applied change.
     */
    private volatile IPersistentMap __clojureFnMap;

    public PTransform$ff19274a() {
        super();
    }

    public PTransform$ff19274a(String name) {
        super(name);
    }

    public void __initClojureFnMappings(IPersistentMap impls) {
        __clojureFnMap = impls;
    }

    public void __updateClojureFnMappings(IPersistentMap updates) {
        // Conjoining a map onto a persistent map adds all of its entries, so a key in updates
        // replaces that method's function while the other keys are kept.
        __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(updates);
    }

    public IPersistentMap __getClojureFnMappings() {
        return __clojureFnMap;
    }

    public void validate(PInput input) {
        Object fn = RT.get(__clojureFnMap, "validate");
        if(fn != null) {
            ((IFn) fn).invoke(this, input);
        } else {
            super.validate(input);
        }
    }

    public String toString() {
        Object fn = RT.get(__clojureFnMap, "toString");
        return fn != null? (String) ((IFn) fn).invoke(this):super.toString();
    }

    public String getName() {
        Object fn = RT.get(__clojureFnMap, "getName");
        return fn != null? (String) ((IFn) fn).invoke(this):super.getName();
    }

    public int hashCode() {
        Object fn = RT.get(__clojureFnMap, "hashCode");
        // The function must return a Number, which is narrowed by intValue, so a Long of 2^32 + 5
        // becomes 5.
        return fn != null? ((Number) ((IFn) fn).invoke(this)).intValue():super.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        Object fn = RT.get(__clojureFnMap, "clone");
        return fn != null?((IFn) fn).invoke(this):super.clone();
    }

    public POutput apply(PInput input) {
        Object fn = RT.get(__clojureFnMap, "apply");
        return fn != null? (POutput) ((IFn) fn).invoke(this, input):super.apply(input);
    }

    public Coder getDefaultOutputCoder(PInput input, TypedPValue output) throws CannotProvideCoderException {
        Object fn = RT.get(__clojureFnMap, "getDefaultOutputCoder");
        return fn != null? (Coder) ((IFn) fn).invoke(this, input, output):super.getDefaultOutputCoder(input, output);
    }

    public void populateDisplayData(DisplayData.Builder builder) {
        Object fn = RT.get(__clojureFnMap, "populateDisplayData");
        if(fn != null) {
            ((IFn) fn).invoke(this, builder);
        } else {
            super.populateDisplayData(builder);
        }
    }

    public String getKindString() {
        Object fn = RT.get(__clojureFnMap, "getKindString");
        return fn != null? (String) ((IFn) fn).invoke(this):super.getKindString();
    }

    public Coder getDefaultOutputCoder() throws CannotProvideCoderException {
        // All three overloads share the key getDefaultOutputCoder, so one function must accept
        // one, two or three arguments: this plus zero, one or two Java parameters.
        Object fn = RT.get(__clojureFnMap, "getDefaultOutputCoder");
        return fn != null? (Coder) ((IFn) fn).invoke(this):super.getDefaultOutputCoder();
    }

    public Coder getDefaultOutputCoder(PInput input) throws CannotProvideCoderException {
        Object fn = RT.get(__clojureFnMap, "getDefaultOutputCoder");
        return fn != null? (Coder) ((IFn) fn).invoke(this, input):super.getDefaultOutputCoder(input);
    }

    public boolean equals(Object other) {
        Object fn = RT.get(__clojureFnMap, "equals");
        // The result is cast to Boolean and unboxed, so the function must return an actual Boolean
        // rather than any truthy value.
        return fn != null? ((Boolean) ((IFn) fn).invoke(this, other)).booleanValue():super.equals(other);
    }
}
