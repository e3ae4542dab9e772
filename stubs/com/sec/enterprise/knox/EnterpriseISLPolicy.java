// Stand-in for the legacy Samsung Knox SDK (com.sec.enterprise.knox), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package com.sec.enterprise.knox;

public class EnterpriseISLPolicy {
}
