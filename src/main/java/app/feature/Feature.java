package app.feature;

/**
 * Interface for features.
 */
public interface Feature {


  /**
   * Applies the feature. Implementations here may only queue the work, so a return does not mean
   * it is done.
   */
  public abstract void apply() throws FeatureException;



    /**
     * Rolls back feature.
     * @throws FeatureException
     * indicates error during rollback.
     */
    public abstract void rollback() throws FeatureException;



    /**
     * Wipes feature.
     * @throws FeatureException Fires when error occured during wipe of
     * feature.
     */
    public abstract void wipe() throws FeatureException;


}
