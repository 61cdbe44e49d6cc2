/*
 * Implements q5_2 by wrapping each call's arguments in a task object and passing it to executor.b.
 * Methods that return nothing stop there; the others also create a k0_2 handle, give it to the
 * task, and return what the handle's h gives, or what its f gives, in d, k and b passed through C
 * with the expected class. d, e, k and b replace a missing answer with an empty list, an empty
 * map, 25 or a random number.
 */
package app.session;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import u2.a1_2;
import u2.e1_2;
import u2.f1;
import u2.g1_2;
import u2.j1_2;
import u2.k0_2;
import u2.k1_2;
import u2.q1_2;
import u2.y0_2;
import u2.z0;

import y2.q5_2;

public final class SessionClient implements q5_2 {

    public final q1_2 executor;

    public SessionClient(q1_2 executor) {
        this.executor = executor;
    }

    @Override
    public final void a(String event) {
        q1_2 dv = this.executor;
        // getClass() throws NullPointerException here if executor is null, before any task is
        // built.
        dv.getClass();
        // The same f1 task class is built with 2 here, 0 in f and 1 in g.
        dv.b(new f1(dv, event,  2));
    }

    @Override
    public final void c(String event, String origin, Bundle params)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        dv.b(new z0(dv,event,origin,params));
    }

    @Override
    public final List d(String origin, String conditionalUserProperty)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new a1_2(dv, origin, conditionalUserProperty, handle));
        List value = (List)handle.C(handle.f(5000), List.class);
        // A null answer becomes an immutable empty list.
        return value == null ?  Collections.emptyList() : value;
    }

    @Override
    public final Map e(String first, String second, boolean flag)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new g1_2(dv, first, second, flag, handle));
        Bundle result = handle.f(5000);
        // Null or empty gives an immutable empty map.
        if (result == null || result.size() == 0)
        {
            return Collections.emptyMap();
        }
        Map arrayMap = new HashMap(result.size());
        for (String key : result.keySet())
        {
            Object value = result.get(key);
            // Only Double, Long and String values are kept; for example {a=1.0, b=true, c="x"}
            // yields {a=1.0, c="x"}.
            if (value instanceof Double || value instanceof Long || value instanceof String)
            {
                arrayMap.put(key, value);
            }
        }
        return arrayMap;
    }

    @Override
    public final String f()
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new f1(dv, handle, 0));
        return handle.h(50);
    }

    @Override
    public final String g()
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new f1(dv, handle, 1));
        return handle.h(500);
    }

    @Override
    public final void h(String value)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        dv.b(new y0_2(dv, value, 1));
    }

    @Override
    public final String i()
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new e1_2(dv, handle, 1));
        return handle.h(500);
    }

    @Override
    public final String j()
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new e1_2(dv, handle, 0));
        return handle.h(500);
    }

    @Override
    public final int k(String name)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new j1_2(dv, name, handle));
        Integer i = (Integer)handle.C(handle.f(10000), Integer.class);
        return i == null ?  25 : i;
    }

    @Override
    public final void l(Bundle conditionalUserProperty)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        dv.b(new y0_2(dv, conditionalUserProperty, 0));
    }

    @Override
    public final void m(String origin, String event, Bundle bundle)
    {
        q1_2 dv = this.executor;
        dv.getClass();
        dv.b(new k1_2(dv,origin,event,bundle));
    }

    @Override
    public final long b()
    {
        q1_2 dv = this.executor;
        dv.getClass();
        k0_2 handle = new k0_2();
        dv.b(new y0_2(dv, handle, 2));
        Long value = (Long)handle.C(handle.f(500), Long.class);
        // Fallback: a new Random seeded with nanoTime XOR currentTimeMillis, plus the executor's
        // counter c after increment, so each fallback changes that shared counter; the sum wraps
        // on overflow, as Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
        return value == null ? new Random(System.nanoTime() ^ System.currentTimeMillis()).nextLong() + ++dv.c : value.longValue();
    }

}
