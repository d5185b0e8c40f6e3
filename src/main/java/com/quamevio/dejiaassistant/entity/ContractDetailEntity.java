/*
 * Models a reply carrying a list of contract payment detail records.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.ContractDetail;

import java.util.List;

/**
 * 获取签约款明细
 * 
 */
public class ContractDetailEntity extends BaseEntity {
	public List<ContractDetail> items;
}
