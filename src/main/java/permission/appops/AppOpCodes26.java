/*
 * Adds one extra operation entry to the inherited API 23 table.
 */
package permission.appops;

class AppOpCodes26 extends AppOpCodes23 {
	AppOpCodes26() {
    opCodes.put("android:request_install_packages",66);
  }
}
