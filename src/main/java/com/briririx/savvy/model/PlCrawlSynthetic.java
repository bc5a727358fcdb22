/*
 * Reports 1 when parameter 168 holds exactly 3.0 and 0 for any other value, listening on that
 * parameter until detach.
 */
package com.briririx.savvy.model;

/**
 * The PlCrawlSynthetic is 1 when parameter 168 equals 3, else 0.
 */

public class PlCrawlSynthetic
    extends SyntheticData
{

    PlCrawlSynthetic(Device newDevice)
    {
	super();
        crawlParameter = newDevice.getParameter(168);
        crawlParameter.addListener(this);
    } // PlCrawlSynthetic

    @Override
    protected void detach()
    {
        crawlParameter.removeListener(this);
    }

    @Override
    protected double computeValue()
    {
        double crawlPower = crawlParameter.getValue();
        // Exact double comparison: 3.0 gives 1, while 2.999 or NaN gives 0.
        return (crawlPower == 3) ? 1 : 0;
    } // computeValue

    @Override
    public String toString()
    {
	return "PL Crawl Synthetic Data Object";
    }

    private Parameter crawlParameter;

} // PlCrawlSynthetic
