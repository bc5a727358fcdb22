/*
 * Runnable that performs Parameter.copyValue(source, target) when run, so the copy can be queued
 * for later execution.
 */
package com.briririx.savvy.model;

class ParameterCopyTask implements Runnable
{
    final Parameter owner;

    final Parameter source;

    final Parameter target;

    ParameterCopyTask(Parameter owner, Parameter source, Parameter target)
    {
        this.owner = owner;
        this.source = source;
        this.target = target;
    }

    public void run()
    {
        Parameter.copyValue(source, target);
    }

}
