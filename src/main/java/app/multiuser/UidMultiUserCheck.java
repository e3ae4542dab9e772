package app.multiuser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UidMultiUserCheck implements MultiUserCheck {
	private static final Logger LOG = LoggerFactory.getLogger(UidMultiUserCheck.class);

    /**
     *  UID = userId * PER_USER_RANGE + appId
     */
    private static final int PER_USER_RANGE = 100000;

	/**
	 * Check based on UID of the current running process.
	 *
	 * @return true if the process UID is below {@link #PER_USER_RANGE}
	 */
	@Override
	public boolean isMultiUser()
	{
        boolean multiuserSupported = (android.os.Process.myUid() / PER_USER_RANGE) == 0;

		LOG.info("multiple user supported : {}", multiuserSupported);
		return multiuserSupported;
	}
}
