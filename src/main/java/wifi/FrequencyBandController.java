/*
 * Two-step contract for storing a Wi-Fi frequency band and then applying it.
 */
package wifi;

public interface FrequencyBandController {

    void saveBand(int band);

    void applyBand(int storedBand);
}
