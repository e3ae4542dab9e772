package webp;

import com.drew.metadata.Directory;

import java.util.HashMap;

/**
 * Holds data extracted from webp image extension.
 */
public class WebpDirectory extends Directory
{

	/**
	 * Static, so one map of tag numbers 1 to 4 is shared by every directory instance.
	 */
	private final static HashMap<Integer, String> TAG_NAMES = new HashMap<>();

	static
	{
		TAG_NAMES.put(1, "Image Height");
		TAG_NAMES.put(2, "Image Width");
		TAG_NAMES.put(3, "Has Alpha");
		TAG_NAMES.put(4, "Is Animation");
	}

	public WebpDirectory()
	{
		// Builds a descriptor bound to this directory and hands it to setDescriptor.
		this.setDescriptor(new WebpDescriptor(this));
	}

	@Override
	public String getName()
	{
		return "WebP";
	}

	@Override
	protected HashMap<Integer, String> getTagNameMap()
	{
		return TAG_NAMES;
	}

}
