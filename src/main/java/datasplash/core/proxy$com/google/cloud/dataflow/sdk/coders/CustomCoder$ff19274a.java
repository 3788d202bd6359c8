/*
 * Extends a Dataflow CustomCoder so that its encoding, sizing and determinism methods are supplied
 * by Clojure functions stored in a map keyed by method name. Each override fetches its function,
 * calls it with this instance followed by the original arguments, and casts the result to the
 * declared return type. Except for encode and decode, a method with no mapped function falls back
 * to CustomCoder. Encode and decode have no fallback and therefore need entries before the coder
 * is used. The map is installed with __initClojureFnMappings and extended with
 * __updateClojureFnMappings.
 */
package datasplash.core.proxy$com.google.cloud.dataflow.sdk.coders;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import com.google.cloud.dataflow.sdk.coders.Coder;
import com.google.cloud.dataflow.sdk.coders.CustomCoder;
import com.google.cloud.dataflow.sdk.util.CloudObject;
import com.google.cloud.dataflow.sdk.util.common.ElementByteSizeObserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class CustomCoder$ff19274a extends CustomCoder
  implements IProxy
{
  /**
   * Holds the current name-to-function map. Replacing it through the volatile write makes the new
   * behaviour visible to threads already holding this coder.
   */
  private volatile IPersistentMap __clojureFnMap;

  public void __initClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = map;
  }

  public void __updateClojureFnMappings(IPersistentMap map)
  {
    // Relies on a map already set by __initClojureFnMappings. Later entries override earlier ones
    // with the same method name.
    this.__clojureFnMap = ((IPersistentMap)this.__clojureFnMap.cons(map));
  }

  public IPersistentMap __getClojureFnMappings()
  {
    return this.__clojureFnMap;
  }

  /**
   * Writes value to outStream only through the mapped "encode" function, which receives the coder,
   * value, stream and context in that order.
   */
  public void encode(Object value, OutputStream outStream, Coder.Context context)
  {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "encode");
    if (fn != null) {
      fn.invoke(this, value, outStream, context);
      return;
    }
    // Without a mapped function, encoding fails at once instead of falling back to the superclass.
    throw new UnsupportedOperationException("encode");
  }

  public Object decode(InputStream inStream, Coder.Context context)
  {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "decode");
    if (fn != null) {
      // Whatever the "decode" function returns becomes the decoded element, uncast. A missing
      // function makes decode throw just as encode does.
      return fn.invoke(this, inStream, context);
    }
    throw new UnsupportedOperationException("decode");
  }

  public String toString()
  {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "toString");
    return fn != null ? (String)fn.invoke(this) : super.toString();
  }
  public CloudObject asCloudObject() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "asCloudObject");
    return fn != null ? (CloudObject)fn.invoke(this) : super.asCloudObject();
  }
  public int hashCode() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "hashCode");
    // Any Number result is accepted and narrowed with intValue.
    return fn != null ? ((Number)fn.invoke(this)).intValue() : super.hashCode();
  }
  public Object clone() throws CloneNotSupportedException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "clone");
    return fn != null ? fn.invoke(this) : super.clone();
  }
  public long getEncodedElementByteSize(Object value, Coder.Context context) throws Exception {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getEncodedElementByteSize");
    // The result is widened or narrowed with longValue, so an Integer or Long from the function
    // both work.
    return fn != null ? ((Number)fn.invoke(this, value, context)).longValue() : super.getEncodedElementByteSize(value, context);
  }
  public List getComponents() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getComponents");
    return fn != null ? (List)fn.invoke(this) : super.getComponents();
  }
  public Object structuralValue(Object value) throws Exception {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "structuralValue");
    return fn != null ? fn.invoke(this, value) : super.structuralValue(value);
  }
  public boolean isRegisterByteSizeObserverCheap(Object value, Coder.Context context) {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "isRegisterByteSizeObserverCheap");
    // The mapped function must yield a Boolean object; the cast happens before unboxing.
    return fn != null ? ((Boolean)fn.invoke(this, value, context)).booleanValue() : super.isRegisterByteSizeObserverCheap(value, context);
  }
  public Collection getAllowedEncodings() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getAllowedEncodings");
    return fn != null ? (Collection)fn.invoke(this) : super.getAllowedEncodings();
  }

  public void registerByteSizeObserver(Object value, ElementByteSizeObserver observer, Coder.Context context) throws Exception {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "registerByteSizeObserver");
    // Return values from the mapped function are discarded, since the method is void.
    if (fn != null) fn.invoke(this, value, observer, context); else super.registerByteSizeObserver(value, observer, context);
  }

  /**
   * The three verifyDeterministic overloads share one key. This one and the Coder[] one both call
   * the function with (this, message, coders), so a single function must tell an Iterable from an
   * array by type. The no-argument form calls it with this alone.
   */
  public void verifyDeterministic(String message, Iterable coders) throws Coder.NonDeterministicException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "verifyDeterministic");
    if (fn != null) fn.invoke(this, message, coders); else super.verifyDeterministic(message, coders);
  }

  public void verifyDeterministic() throws Coder.NonDeterministicException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "verifyDeterministic");
    if (fn != null) fn.invoke(this); else super.verifyDeterministic();
  }

  public boolean consistentWithEquals() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "consistentWithEquals");
    return fn != null ? ((Boolean)fn.invoke(this)).booleanValue() : super.consistentWithEquals();
  }
  public List getCoderArguments() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getCoderArguments");
    // The returned value must be a List, or the cast throws.
    return fn != null ? (List)fn.invoke(this) : super.getCoderArguments();
  }
  public String getEncodingId() {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "getEncodingId");
    return fn != null ? (String)fn.invoke(this) : super.getEncodingId();
  }
  public void verifyDeterministic(String message, Coder[] coders) throws Coder.NonDeterministicException {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "verifyDeterministic");
    if (fn != null) fn.invoke(this, message, coders); else super.verifyDeterministic(message, coders);
  }

  public boolean equals(Object other) {
    IFn fn = (IFn)RT.get(this.__clojureFnMap, "equals");
    // As with the other boolean methods, the mapped function's result is cast to Boolean before
    // unboxing, so it must be a Boolean object.
    return fn != null ? ((Boolean)fn.invoke(this, other)).booleanValue() : super.equals(other);
  }
}
