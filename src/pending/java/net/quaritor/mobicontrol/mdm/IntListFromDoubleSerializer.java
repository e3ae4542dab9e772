package net.quaritor.mobicontrol.mdm;

import gj.b_2;
import gj.k_2;
import gj.l_2;

import hj.a_2;

import app.collections.t_2;

import ij.f_2;

import java.util.ArrayList;
import java.util.List;

import jj.e_2;

import kj.v0_2;

import lj.c0_2;
import lj.g_2;
import lj.h_2;
import lj.i_2;

import rh.q_2;

/**
 * Decodes a list of ints where each element may be an integer or a whole-valued double, so 3.0
 * becomes 3. Non-numeric or fractional elements make the whole decode fail.
 */
public final class IntListFromDoubleSerializer implements b_2 {
    public static final IntListFromDoubleSerializer INSTANCE = new IntListFromDoubleSerializer();
    private static final f_2 descriptor = a_2.h(v0_2.a).getDescriptor();

    private IntListFromDoubleSerializer() {
    }

    @Override
    public f_2 getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(jj.f_2 encoder, Object value) {
        // Bridge for the untyped interface method; a non-List value fails with ClassCastException.
        serialize(encoder, (List) value);
    }

    @Override
    public List<Integer> deserialize(e_2 decoder) {
        t_2.f(decoder, "decoder");
        Iterable elements = i_2.m(((g_2) decoder).f());
        ArrayList<Integer> arrayList = new ArrayList<>(q_2.w(elements, 10));
        for (h_2 element : (Iterable<h_2>) elements) {
            int number;
            c0_2 primitive = i_2.n(element);
            if (i_2.l(primitive) != null) {
                number = i_2.k(primitive);
            } else {
                Double doubleOrNull = i_2.i(primitive);
                if (doubleOrNull == null) {
                    // A non-numeric element throws rather than being skipped, so no partial list
                    // is returned.
                    throw new k_2("Expected numeric value but got: " + primitive);
                }
                double doubleValue = i_2.h(primitive);
                number = ki.a_2.a(doubleValue);
                // Only whole numbers are accepted
                if (Math.abs(doubleValue - ((double) number)) > 1.0E-9d) {
                    throw new k_2("Cannot convert " + doubleValue + " to Int without losing precision");
                }
            }
            arrayList.add(Integer.valueOf(number));
        }
        return arrayList;
    }

    public void serialize(jj.f_2 encoder, List<Integer> list) {
        t_2.f(encoder, "encoder");
        t_2.f(list, "value");
        // Encoding goes through the same serializer the descriptor is built from, so only decoding
        // is lenient.
        encoder.D((l_2) a_2.h(v0_2.a), list);
    }
}
