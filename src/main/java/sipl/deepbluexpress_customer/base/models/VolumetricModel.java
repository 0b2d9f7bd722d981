package sipl.deepbluexpress_customer.base.models;

/**
 * One row of a booking's dimensions and the volumetric weight they give.
 */
public class VolumetricModel {
    public double Length;
    public double breadth;
    public double height;
    public double volweight;
}
