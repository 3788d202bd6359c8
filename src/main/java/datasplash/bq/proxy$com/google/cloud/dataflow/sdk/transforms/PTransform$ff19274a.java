/*
 * Extends a Dataflow PTransform so that each overridable method can be supplied at runtime by a
 * Clojure function. Every override looks up a function under the method's own name in a shared map
 * and calls it with this instance first, followed by the method's arguments. When no function is
 * found, it falls back to the PTransform behaviour. The map is set once through
 * __initClojureFnMappings and can later be extended, so the same instance can change behaviour
 * between calls.
 */
package datasplash.bq.proxy$com.google.cloud.dataflow.sdk.transforms;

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

public class PTransform$ff19274a extends PTransform
  implements IProxy
{
  /**
   * Maps method-name strings to IFn values. Volatile, so a map swapped in by one thread is seen by
   * threads calling the overrides; while it is still null, RT.get returns null and every method
   * falls back to the superclass.
   */
  private volatile IPersistentMap __clojureFnMap;

  public void __initClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = map;
  }

  /**
   * Merges the given entries into the current map, with new keys replacing old ones: {"apply" f}
   * updated with {"apply" g, "validate" h} gives apply to g plus validate. Must follow
   * __initClojureFnMappings, since it calls cons on the current map.
   */
  public void __updateClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = ((IPersistentMap)this.__clojureFnMap.cons(map));
  }

  public IPersistentMap __getClojureFnMappings()
  {
    return this.__clojureFnMap;
  }

  public PTransform$ff19274a()
  {
  }

  public PTransform$ff19274a(String name) { super(name); }

  public void validate(PInput input)
  {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "validate");
    if (fn != null) fn.invoke(this, input); else super.validate(input);
  }

  public String toString()
  {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "toString");
    return fn != null ? (String)fn.invoke(this) : super.toString();
  }
  public String getName() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getName");
    return fn != null ? (String)fn.invoke(this) : super.getName();
  }
  public int hashCode() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "hashCode");
    // The function may return any Number; a Clojure long such as 42 is narrowed to the int 42 with
    // intValue.
    return fn != null ? ((Number)fn.invoke(this)).intValue() : super.hashCode();
  }
  public Object clone() throws CloneNotSupportedException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "clone");
    return fn != null ? fn.invoke(this) : super.clone();
  }
  public POutput apply(PInput input) {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "apply");
    return fn != null ? (POutput)fn.invoke(this, input) : super.apply(input);
  }
  public Coder getDefaultOutputCoder(PInput input, TypedPValue value) throws CannotProvideCoderException {
    // All three getDefaultOutputCoder overloads share this one key, so a single mapped function
    // must accept one, two and three arguments (this, this plus input, this plus input and value).
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getDefaultOutputCoder");
    return fn != null ? (Coder)fn.invoke(this, input, value) : super.getDefaultOutputCoder(input, value);
  }
  public void populateDisplayData(DisplayData.Builder builder) { IFn fn = (IFn)RT.get(this.__clojureFnMap, "populateDisplayData");
    if (fn != null) fn.invoke(this, builder); else super.populateDisplayData(builder);
  }

  public String getKindString() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getKindString");
    return fn != null ? (String)fn.invoke(this) : super.getKindString();
  }
  public Coder getDefaultOutputCoder() throws CannotProvideCoderException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getDefaultOutputCoder");
    return fn != null ? (Coder)fn.invoke(this) : super.getDefaultOutputCoder();
  }
  public Coder getDefaultOutputCoder(PInput input) throws CannotProvideCoderException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getDefaultOutputCoder");
    return fn != null ? (Coder)fn.invoke(this, input) : super.getDefaultOutputCoder(input);
  }
  public boolean equals(Object other) {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "equals");
    // A mapped function must return a java.lang.Boolean, because the result is cast before
    // unboxing.
    return fn != null ? ((Boolean)fn.invoke(this, other)).booleanValue() : super.equals(other);
  }
}
