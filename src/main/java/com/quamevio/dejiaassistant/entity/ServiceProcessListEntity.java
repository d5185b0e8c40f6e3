/*
 * Result listing service cases. Each ServiceProcessItem has a service_no, a process_status_val
 * text, ServiceProcessCombined sets in subitems1 and ServiceProcessGoods in subitems2, the same
 * bean types that the detail entity uses.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.ServiceProcessCombined;
import com.quamevio.dejiaassistant.bean.ServiceProcessGoods;
import java.io.Serializable;
import java.util.List;

public class ServiceProcessListEntity extends BaseEntity {
	private static final long serialVersionUID = -1278884995209016290L;

	public List<ServiceProcessItem> items;

	public static class ServiceProcessItem implements Serializable {
		private static final long serialVersionUID = 173496306435046112L;

		public String service_no;
		public String process_status_val;
		public List<ServiceProcessCombined> subitems1;
		public List<ServiceProcessGoods> subitems2;
	}
}
