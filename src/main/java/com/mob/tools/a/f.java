/*
 * Implements the methods of interface com.mob.tools.a.a by wrapping each call's arguments in a
 * fetcher and passing it to call. call runs the fetcher, checks the result against the expected
 * class, and on a null result, a thrown error or a failed cast returns a fixed default instead.
 * The default is false for boolean, -1 for int, 0 for the other primitive types, and null for
 * reference types and Void. The values map is the only state. invoke, reached through access$3800,
 * looks an entry up by name and runs it through com.mob.commons.cc.b.a, returning the first
 * result.
 */
package com.mob.tools.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.mob.tools.MobLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class f implements com.mob.tools.a.a {
	
	/**
	 * Entries keyed by name and read by invoke; it may be null, and then invoke always returns
	 * null.
	 */
	private HashMap<String, Object> values;
	
	/**
	 * Static entry that forwards to the private invoke with the given instance, name and
	 * arguments.
	 */
	static Object access$3800(f instance, String name, Object[] args) {
		return instance.invoke(name, args);
	}
	
	/**
	 * The map is stored as given, so later changes made by the caller are seen by invoke.
	 */
	public f(HashMap<String, Object> values) {
		this.values = values;
	}
	
	// runs the entry stored under the given name and returns its first result
	private Object invoke(String name, Object[] args) {
		try {
			// A missing name, or a null map, skips the lookup and gives null.
			if (values != null && values.containsKey(name)) {
				// The stored entry and the arguments are passed together; only the first element
				// of the returned list is used.
				LinkedList<Object> results = com.mob.commons.cc.b.a(values.get(name), args);
				// A null or empty result list gives null, just like a missing entry.
				if (results != null && !results.isEmpty()) {
					return results.get(0);
				}
			}
		} catch (Throwable t) {
			// Errors are logged and swallowed, so a caller cannot tell a failure from a null
			// result.
			MobLog.getInstance().d(t);
		}
		return null;
	}
	
	// runs the fetcher and casts its result; primitives fall back to a default value
	@SuppressWarnings("unchecked")
	private <T> T call(Class<T> cls, a<T> fetcher) {
		// A null class or null fetcher skips running the fetcher and goes straight to the default
		// values below.
		if (cls != null && fetcher != null) {
			try {
				// The fetcher's own argument array is passed back to its b method; this outer
				// class can read that private field.
				T rs = fetcher.b(fetcher.args);
				// For Void no cast is done, and control falls through to the defaults, which give
				// null.
				if (rs != null && cls != Void.class) {
					if (cls == boolean.class) {
						// The boxed class is used because Class.cast on a primitive class rejects
						// every non-null value. A result of the wrong box, such as an Integer when
						// long is expected, throws here, is logged, and gives the default: 0 for
						// long.
						return (T) Boolean.class.cast(rs);
					} else if (cls == int.class) {
						return (T) Integer.class.cast(rs);
					} else if (cls == byte.class) {
						return (T) Byte.class.cast(rs);
					} else if (cls == char.class) {
						return (T) Character.class.cast(rs);
					} else if (cls == short.class) {
						return (T) Short.class.cast(rs);
					} else if (cls == long.class) {
						return (T) Long.class.cast(rs);
					} else if (cls == float.class) {
						return (T) Float.class.cast(rs);
					} else if (cls == double.class) {
						return (T) Double.class.cast(rs);
					} else {
						// Reference types are cast directly, so only the outer class is checked;
						// for a raw ArrayList or HashMap the element types are not checked.
						return cls.cast(rs);
					}
				}
			} catch (Throwable t) {
				// Both fetcher errors and cast failures end here, and then the default below is
				// returned.
				MobLog.getInstance().d(t);
			}
		}
		
		// Defaults are chosen by the same class checks. For each primitive class a non-null box is
		// returned, so unboxing it in the callers cannot throw.
		if (cls == boolean.class) {
			return (T) Boolean.valueOf(false);
		} else if (cls == int.class) {
			// Unlike the other primitive types, int falls back to -1, not 0.
			return (T) Integer.valueOf(-1);
		} else if (cls == byte.class) {
			return (T) Byte.valueOf((byte) 0x0);
		} else if (cls == char.class) {
			return (T) Character.valueOf((char) 0x0);
		} else if (cls == short.class) {
			return (T) Short.valueOf((short) 0x0);
		} else if (cls == long.class) {
			return (T) Long.valueOf(0);
		} else if (cls == float.class) {
			return (T) Float.valueOf(0.0f);
		} else if (cls == double.class) {
			return (T) Double.valueOf(0.0);
		} else {
			// Reference types, Void and a null class all fall back to null.
			return null;
		}
	}
	
	@Override
	public boolean a() {
		// A failure gives false here, because call never returns null for boolean.class.
		return call(boolean.class, new f$1(this)).booleanValue();
	}
	
	@Override
	public boolean b() {
		return call(boolean.class, new f$48(this)).booleanValue();
	}
	
	@Override
	public boolean c() {
		return call(boolean.class, new f$59(this)).booleanValue();
	}
	
	@Override
	public boolean d() {
		return call(boolean.class, new f$70(this)).booleanValue();
	}
	
	@Override
	public boolean e() {
		return call(boolean.class, new f$81(this)).booleanValue();
	}
	
	@Override
	public boolean f() {
		return call(boolean.class, new f$92(this)).booleanValue();
	}
	
	@Override
	public boolean g() {
		return call(boolean.class, new f$103(this)).booleanValue();
	}
	
	@Override
	public boolean h() {
		return call(boolean.class, new f$114(this)).booleanValue();
	}
	
	@Override
	public boolean i() {
		return call(boolean.class, new f$125(this)).booleanValue();
	}
	
	@Override
	public boolean j() {
		return call(boolean.class, new f$2(this)).booleanValue();
	}
	
	@Override
	public boolean a(String s) {
		// The string argument goes into the fetcher's argument array unchanged, including null.
		return call(boolean.class, new f$13(this, s)).booleanValue();
	}
	
	@Override
	public boolean k() {
		return call(boolean.class, new f$24(this)).booleanValue();
	}
	
	@Override
	public String l() {
		return call(String.class, new f$35(this));
	}
	
	@Override
	public String m() {
		return call(String.class, new f$42(this));
	}
	
	@Override
	public String n() {
		return call(String.class, new f$43(this));
	}
	
	@Override
	public String a(boolean flag) {
		// The primitive flag is boxed so it can be stored in the fetcher's Object varargs array.
		return call(String.class, new f$44(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public String o() {
		return call(String.class, new f$45(this));
	}
	
	@Override
	public String p() {
		return call(String.class, new f$46(this));
	}
	
	@Override
	public String b(boolean flag) {
		return call(String.class, new f$47(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public String[] q() {
		// String[].class checks the array type itself, so a non-array result fails the cast and
		// gives null.
		return call(String[].class, new f$49(this));
	}
	
	@Override
	public String r() {
		return call(String.class, new f$50(this));
	}
	
	@Override
	public String s() {
		return call(String.class, new f$51(this));
	}
	
	@Override
	public String t() {
		return call(String.class, new f$52(this));
	}
	
	@Override
	public String c(boolean flag) {
		return call(String.class, new f$53(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public String u() {
		return call(String.class, new f$54(this));
	}
	
	@Override
	public String d(boolean flag) {
		return call(String.class, new f$55(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public String v() {
		return call(String.class, new f$56(this));
	}
	
	@Override
	public String w() {
		return call(String.class, new f$57(this));
	}
	
	@Override
	public String x() {
		return call(String.class, new f$58(this));
	}
	
	@Override
	public String y() {
		return call(String.class, new f$60(this));
	}
	
	@Override
	public String z() {
		return call(String.class, new f$61(this));
	}
	
	@Override
	public String A() {
		return call(String.class, new f$62(this));
	}
	
	@Override
	public String B() {
		return call(String.class, new f$63(this));
	}
	
	@Override
	public String[] C() {
		return call(String[].class, new f$64(this));
	}
	
	@Override
	public String D() {
		return call(String.class, new f$65(this));
	}
	
	@Override
	public int E() {
		// A failed or missing result gives -1, so callers cannot tell that failure from a real -1.
		return call(int.class, new f$66(this)).intValue();
	}
	
	@Override
	public int F() {
		return call(int.class, new f$67(this)).intValue();
	}
	
	@Override
	public int G() {
		return call(int.class, new f$68(this)).intValue();
	}
	
	@Override
	public int H() {
		return call(int.class, new f$69(this)).intValue();
	}
	
	@Override
	public int I() {
		return call(int.class, new f$71(this)).intValue();
	}
	
	@Override
	public int J() {
		return call(int.class, new f$72(this)).intValue();
	}
	
	@Override
	public int K() {
		return call(int.class, new f$73(this)).intValue();
	}
	
	@Override
	public int L() {
		return call(int.class, new f$74(this)).intValue();
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> M() {
		// Only ArrayList is checked, and the declared element types are assumed without any check.
		return call(ArrayList.class, new f$75(this));
	}
	
	@Override
	public HashMap<String, Object> N() {
		return call(HashMap.class, new f$76(this));
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> O() {
		return call(ArrayList.class, new f$77(this));
	}
	
	@Override
	public boolean P() {
		return call(boolean.class, new f$78(this)).booleanValue();
	}
	
	@Override
	public int Q() {
		return call(int.class, new f$79(this)).intValue();
	}
	
	@Override
	public String R() {
		return call(String.class, new f$80(this));
	}
	
	@Override
	public String S() {
		return call(String.class, new f$82(this));
	}
	
	@Override
	public String T() {
		return call(String.class, new f$83(this));
	}
	
	@Override
	public HashMap<String, Object> U() {
		return call(HashMap.class, new f$84(this));
	}
	
	@Override
	public ArrayList<ArrayList<String>> V() {
		return call(ArrayList.class, new f$85(this));
	}
	
	@Override
	public void a(Handler.Callback callback) {
		// The Void class makes call ignore any returned value; errors are logged, not thrown.
		call(Void.class, new f$86(this, callback));
	}
	
	@Override
	public int W() {
		return call(int.class, new f$87(this)).intValue();
	}
	
	@Override
	public int X() {
		return call(int.class, new f$88(this)).intValue();
	}
	
	@Override
	public String Y() {
		return call(String.class, new f$89(this));
	}
	
	@Override
	public HashMap<String, HashMap<String, Long>> Z() {
		return call(HashMap.class, new f$90(this));
	}
	
	@Override
	public HashMap<String, Long> aa() {
		return call(HashMap.class, new f$91(this));
	}
	
	@Override
	public int ab() {
		return call(int.class, new f$93(this)).intValue();
	}
	
	@Override
	public String ac() {
		return call(String.class, new f$94(this));
	}
	
	@Override
	public String ad() {
		return call(String.class, new f$95(this));
	}
	
	@Override
	public String ae() {
		return call(String.class, new f$96(this));
	}
	
	@Override
	public String af() {
		return call(String.class, new f$97(this));
	}
	
	@Override
	public String ag() {
		return call(String.class, new f$98(this));
	}
	
	@Override
	public boolean ah() {
		return call(boolean.class, new f$99(this)).booleanValue();
	}
	
	@Override
	public int ai() {
		return call(int.class, new f$100(this)).intValue();
	}
	
	@Override
	public ArrayList<HashMap<String, String>> aj() {
		return call(ArrayList.class, new f$101(this));
	}
	
	@Override
	public String ak() {
		return call(String.class, new f$102(this));
	}
	
	@Override
	public HashMap<String, Object> al() {
		return call(HashMap.class, new f$104(this));
	}
	
	@Override
	public HashMap<String, String> am() {
		return call(HashMap.class, new f$105(this));
	}
	
	@Override
	public String an() {
		return call(String.class, new f$106(this));
	}
	
	@Override
	public String ao() {
		return call(String.class, new f$107(this));
	}
	
	@Override
	public HashMap<String, Object> ap() {
		return call(HashMap.class, new f$108(this));
	}
	
	@Override
	public String aq() {
		return call(String.class, new f$109(this));
	}
	
	@Override
	public String ar() {
		return call(String.class, new f$110(this));
	}
	
	@Override
	public String as() {
		return call(String.class, new f$111(this));
	}
	
	@Override
	public HashMap<String, Object> at() {
		return call(HashMap.class, new f$112(this));
	}
	
	@Override
	public String au() {
		return call(String.class, new f$113(this));
	}
	
	@Override
	public ArrayList<HashMap<String, String>> e(boolean flag) {
		return call(ArrayList.class, new f$115(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public ArrayList<HashMap<String, String>> av() {
		return call(ArrayList.class, new f$116(this));
	}
	
	@Override
	public ArrayList<HashMap<String, String>> aw() {
		return call(ArrayList.class, new f$117(this));
	}
	
	@Override
	public Location a(int i, int j, boolean flag) {
		// All three primitive arguments are boxed, in order, into the fetcher's argument array.
		return call(Location.class, new f$118(this, Integer.valueOf(i), Integer.valueOf(j), Boolean.valueOf(flag)));
	}
	
	@Override
	public String b(String s) {
		return call(String.class, new f$119(this, s));
	}
	
	@Override
	public String ax() {
		return call(String.class, new f$120(this));
	}
	
	@Override
	public String ay() {
		return call(String.class, new f$121(this));
	}
	
	@Override
	public String f(boolean flag) {
		return call(String.class, new f$122(this, Boolean.valueOf(flag)));
	}
	
	@Override
	public String c(String s) {
		return call(String.class, new f$123(this, s));
	}
	
	@Override
	public List<String> d(String s) {
		return call(List.class, new f$124(this, s));
	}
	
	@Override
	public String az() {
		return call(String.class, new f$126(this));
	}
	
	@Override
	public HashMap<String, Object> aA() {
		return call(HashMap.class, new f$127(this));
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> aB() {
		return call(ArrayList.class, new f$128(this));
	}
	
	@Override
	public boolean e(String s) {
		return call(boolean.class, new f$129(this, s)).booleanValue();
	}
	
	@Override
	public String aC() {
		return call(String.class, new f$130(this));
	}
	
	@Override
	public String aD() {
		return call(String.class, new f$131(this));
	}
	
	@Override
	public String f(String s) {
		return call(String.class, new f$132(this, s));
	}
	
	@Override
	public String aE() {
		return call(String.class, new f$133(this));
	}
	
	@Override
	public String aF() {
		return call(String.class, new f$134(this));
	}
	
	@Override
	public String g(String s) {
		return call(String.class, new f$135(this, s));
	}
	
	@Override
	public int aG() {
		return call(int.class, new f$3(this)).intValue();
	}
	
	@Override
	public String aH() {
		return call(String.class, new f$4(this));
	}
	
	@Override
	public boolean aI() {
		return call(boolean.class, new f$5(this)).booleanValue();
	}
	
	@Override
	public String aJ() {
		return call(String.class, new f$6(this));
	}
	
	@Override
	public boolean aK() {
		return call(boolean.class, new f$7(this)).booleanValue();
	}
	
	@Override
	public boolean h(String s) {
		return call(boolean.class, new f$8(this, s)).booleanValue();
	}
	
	@Override
	public Object aL() {
		// Object.class accepts any non-null result, so here only a fetcher error or a null result
		// gives null.
		return call(Object.class, new f$9(this));
	}
	
	@Override
	public Context aM() {
		return call(Context.class, new f$10(this));
	}
	
	@Override
	public List<ResolveInfo> a(Intent intent, int i) {
		return call(List.class, new f$11(this, intent, Integer.valueOf(i)));
	}
	
	@Override
	public ResolveInfo b(Intent intent, int i) {
		return call(ResolveInfo.class, new f$12(this, intent, Integer.valueOf(i)));
	}
	
	@Override
	public PackageInfo a(boolean flag, int i, String s, int j) {
		return call(PackageInfo.class, new f$14(this, Boolean.valueOf(flag), Integer.valueOf(i), s, Integer.valueOf(j)));
	}
	
	@Override
	public void a(View view) {
		call(Void.class, new f$15(this, view));
	}
	
	@Override
	public void b(View view) {
		call(Void.class, new f$16(this, view));
	}
	
	@Override
	public String aN() {
		return call(String.class, new f$17(this));
	}
	
	@Override
	public String aO() {
		return call(String.class, new f$18(this));
	}
	
	@Override
	public String a(String s, String t) {
		return call(String.class, new f$19(this, s, t));
	}
	
	@Override
	public long aP() {
		// A failure gives 0L, and so does a result that is not exactly a Long, such as an Integer.
		return call(long.class, new f$20(this)).longValue();
	}
	
	@Override
	public String aQ() {
		return call(String.class, new f$21(this));
	}
	
	@Override
	public String aR() {
		return call(String.class, new f$22(this));
	}
	
	@Override
	public String aS() {
		return call(String.class, new f$23(this));
	}
	
	@Override
	public String aT() {
		return call(String.class, new f$25(this));
	}
	
	@Override
	public String aU() {
		return call(String.class, new f$26(this));
	}
	
	@Override
	public String aV() {
		return call(String.class, new f$27(this));
	}
	
	@Override
	public String aW() {
		return call(String.class, new f$28(this));
	}
	
	@Override
	public String aX() {
		return call(String.class, new f$29(this));
	}
	
	@Override
	public String aY() {
		return call(String.class, new f$30(this));
	}
	
	@Override
	public String aZ() {
		return call(String.class, new f$31(this));
	}
	
	@Override
	public String ba() {
		return call(String.class, new f$32(this));
	}
	
	@Override
	public String bb() {
		return call(String.class, new f$33(this));
	}
	
	@Override
	public HashMap<String, Object> bc() {
		return call(HashMap.class, new f$34(this));
	}
	
	@Override
	public void a(BroadcastReceiver receiver) throws Throwable {
		// call logs and swallows every Throwable, so the declared throws clause is never triggered
		// from this path.
		call(Void.class, new f$36(this, receiver));
	}
	
	@Override
	public void a(BroadcastReceiver receiver, IntentFilter filter) throws Throwable {
		call(Void.class, new f$37(this, receiver, filter));
	}
	
	@Override
	public void a(BlockingQueue<Boolean> queue) {
		// The queue goes to the fetcher unchanged; this method does not put anything into it.
		call(Void.class, new f$38(this, queue));
	}
	
	@Override
	public ApplicationInfo bd() {
		return call(ApplicationInfo.class, new f$39(this));
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> be() {
		return call(ArrayList.class, new f$40(this));
	}
	
	@Override
	public ApplicationInfo a(String s, int i) {
		// The string and the boxed int are stored in that order in the fetcher's argument array.
		return call(ApplicationInfo.class, new f$41(this, s, Integer.valueOf(i)));
	}
	
	/**
	 * Base type for the fetchers passed to call: it holds the arguments, and subclasses compute
	 * the result in b.
	 */
	abstract class a<T> {
		/**
		 * Read directly by call and passed to b, so subclasses get the array that was given to the
		 * constructor.
		 */
		private Object[] args;
		
		/**
		 * The varargs are kept as one array; a call with no arguments stores an empty array.
		 */
		public a(Object... args) {
			this.args = args;
		}
		
		/**
		 * Unchecked cast helper; it does not check the type at run time, so a wrong type fails
		 * later at the caller.
		 */
		protected T a(Object rs) {
			return (T) rs;
		}
		
		/**
		 * Computes the raw result from the stored arguments; call then checks its type and handles
		 * any error it throws.
		 */
		abstract T b(Object[] args);
		
	}
	
}
