package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import static org.junit.Assert.assertArrayEquals;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

/**
 * A script array copied into a Java array has the element type that the Java caller expects.
 */
public class NativeArrayHostObjectTest {
    private final NativeArrayHostObject<String> array = new NativeArrayHostObject<>(new Object[] {"a", "b"});

    @Test
    public void aTypedArrayHasTheCallersElementType() throws Exception {
        String[] names = array.toTypedArray(null);
        assertArrayEquals(new String[] {"a", "b"}, names);
    }

    @Test
    public void aConvertedTypedArrayHasTheCallersElementType() throws Exception {
        String[] names = array.toConvertedTypedArray(null, (Function1<String, String>) String::toUpperCase);
        assertArrayEquals(new String[] {"A", "B"}, names);
    }
}
