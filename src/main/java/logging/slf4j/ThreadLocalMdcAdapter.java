/*
 * Keeps a per-thread key/value context for SLF4J's MDC and for the logging package's
 * StringResolver, plus per-thread keyed stacks delegated to SLF4J's ThreadLocalMapOfStacks. Reads
 * of the whole map go through a cached unmodifiable snapshot in contextMapCopy. Every method that
 * changes the map discards that snapshot, so the next read rebuilds it.
 */
package logging.slf4j;

import app.logging.StringResolver;

import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.helpers.ThreadLocalMapOfStacks;
import org.slf4j.spi.MDCAdapter;

/**
 * A {@link ThreadLocal}-based {@link Map} implementation of {@link MDCAdapter}
 * and {@link StringResolver}.
 * <p>
 * This adapter can be shared with multiple {@link EnhancedLogger} instances.
 * </p>
 */
class ThreadLocalMdcAdapter implements MDCAdapter, StringResolver {
	
	/**
	 * The thread-local {@link Map} instance.
	 */
	private final ThreadLocal<Map<String, String>> contextMap;
    
	/**
	 * The thread-local cached read-only copy.
	 */
	private final ThreadLocal<Map<String, String>> contextMapCopy;
	
	/**
	 * Thread-local double-ended queues used for nested contexts.
	 */
	private final ThreadLocalMapOfStacks dequeStacks;
	
	/**
	 * Instantiates a new thread-local MDC adapter.
	 */
	ThreadLocalMdcAdapter() {
		this.contextMap = new ThreadLocal<>();
		this.contextMapCopy = new ThreadLocal<>();
		this.dequeStacks = new ThreadLocalMapOfStacks();
	}
	
	@Override
	public void clear() {
		// Drops both maps for the calling thread only, leaving the keyed stacks in dequeStacks as
		// they are.
		contextMap.remove();
		contextMapCopy.remove();
	}
	
	@Override
	public void clearDequeByKey(String key) {
		dequeStacks.clearDequeByKey(key);
	}
	
	@Override
	public String get(String key) {
		final Map<String, String> map = contextMap.get();
		
		return map != null && key != null ? map.get(key) : null;
	}
	
	@Override
	public Map<String, String> getCopyOfContextMap() {
		Map<String, String> responseMap = contextMapCopy.get();
		
		// The snapshot is built lazily. After put("k","v"), the first call copies {k=v} into
		// contextMapCopy, and later calls reuse it until a change clears it.
		if (responseMap == null) {
			final Map<String, String> oldMap = contextMap.get();
			
			if (oldMap == null) {
				return null;
			}
			
			responseMap = Collections.unmodifiableMap(new HashMap<>(oldMap));
			contextMapCopy.set(responseMap);
		}
		
		// Callers get a fresh mutable HashMap each time, so edits to it never reach the cached
		// snapshot or the context.
		return new HashMap<>(responseMap);
	}
	
	@Override
	public Deque<String> getCopyOfDequeByKey(String key) {
		return dequeStacks.getCopyOfDequeByKey(key);
	}
	
	@Override
	public String popByKey(String key) {
		return dequeStacks.popByKey(key);
	}
	
	@Override
	public void pushByKey(String key, String value) {
		dequeStacks.pushByKey(key, value);
	}
    
	@Override
	public void put(String key, String value) {
		if (key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		
		Map<String, String> currentMap = contextMap.get();
        
		if (currentMap == null) {
			currentMap = new HashMap<>();
			contextMap.set(currentMap);
		}
        
        currentMap.put(key, value);
        // Discard the snapshot so that the next getCopyOfContextMap includes this value.
        contextMapCopy.remove();
    }
	
	@Override
	public void remove(String key) {
		if (key != null) {
			final Map<String, String> currentMap = contextMap.get();
			
			if (currentMap != null) {
				 currentMap.remove(key);
				 contextMapCopy.remove();
			}
		}
	}
	
	@Override
	public void setContextMap(Map<String, String> contextMap) {
		if (contextMap != null) {
			// Copied so that later changes to the caller's map do not leak into this thread's
			// context.
			this.contextMap.set(new HashMap<>(contextMap));
		} else {
			this.contextMap.remove();
		}
		
		contextMapCopy.remove();
	}
}
