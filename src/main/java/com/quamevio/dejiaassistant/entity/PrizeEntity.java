/*
 * Result with no fields beyond those inherited from BaseEntity.
 */
package com.quamevio.dejiaassistant.entity;

public class PrizeEntity extends BaseEntity {
	private static final long serialVersionUID = 3361750059360172416L;
}
