// Stand-in for the BP mini platform SDK's role data, handed to BPPostGameRoleInfo.
package com.bp.sdkmini;

public class BPMiniRoleInfo {
	private String roleId;
	private String roleName;
	private int roleLevel;
	private int serverId;
	private String serverName;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public String toString() {
		return "roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
				+ " serverId=" + serverId + " serverName=" + serverName;
	}
}
