package com.quamevio.dejiaassistant.entity;

public class SplashEntity extends BaseEntity {
	private static final long serialVersionUID = -806281165054351771L;
}
