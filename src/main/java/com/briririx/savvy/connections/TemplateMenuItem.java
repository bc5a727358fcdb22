package com.briririx.savvy.connections;

/**
 * The graphic of a variant DObject that has no event source yet: it shows one of the variant
 * symbols and marks the object as a template, which instantiate() copies for each device context.
 */
public class TemplateMenuItem extends Symbol {

  private final Symbol variant;

  public TemplateMenuItem(Symbol variant) {
    // flat: the items belong to the variant symbol, so release() leaves them alone
    super(variant.items, true);
    this.variant = variant;
  }

  public Symbol getVariant() {
    return variant;
  }
}
