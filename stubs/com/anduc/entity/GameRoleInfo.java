// Stand-in for the channel SDK's (com.anduc) role record: a data holder.
package com.anduc.entity;

public class GameRoleInfo {

    private String serverID;
    private String serverName;
    private String gameRoleName;
    private String gameRoleID;
    private String gameUserLevel;
    private String vipLevel;
    private String gameBalance;
    private String partyName;
    private String roleCreateTime;
    private String partyId;
    private String gameRoleGender;
    private String gameRolePower;
    private String partyRoleId;
    private String partyRoleName;
    private String professionId;
    private String profession;
    private String friendlist;

    public void setServerID(String serverID) { this.serverID = serverID; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setGameRoleName(String gameRoleName) { this.gameRoleName = gameRoleName; }
    public void setGameRoleID(String gameRoleID) { this.gameRoleID = gameRoleID; }
    public void setGameUserLevel(String gameUserLevel) { this.gameUserLevel = gameUserLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public void setGameBalance(String gameBalance) { this.gameBalance = gameBalance; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public void setGameRoleGender(String gameRoleGender) { this.gameRoleGender = gameRoleGender; }
    public void setGameRolePower(String gameRolePower) { this.gameRolePower = gameRolePower; }
    public void setPartyRoleId(String partyRoleId) { this.partyRoleId = partyRoleId; }
    public void setPartyRoleName(String partyRoleName) { this.partyRoleName = partyRoleName; }
    public void setProfessionId(String professionId) { this.professionId = professionId; }
    public void setProfession(String profession) { this.profession = profession; }
    public void setFriendlist(String friendlist) { this.friendlist = friendlist; }

    public String getServerID() { return serverID; }
    public String getServerName() { return serverName; }
    public String getGameRoleName() { return gameRoleName; }
    public String getGameRoleID() { return gameRoleID; }
    public String getGameUserLevel() { return gameUserLevel; }
    public String getVipLevel() { return vipLevel; }
    public String getGameBalance() { return gameBalance; }
    public String getPartyName() { return partyName; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public String getPartyId() { return partyId; }
    public String getGameRoleGender() { return gameRoleGender; }
    public String getGameRolePower() { return gameRolePower; }
    public String getPartyRoleId() { return partyRoleId; }
    public String getPartyRoleName() { return partyRoleName; }
    public String getProfessionId() { return professionId; }
    public String getProfession() { return profession; }
    public String getFriendlist() { return friendlist; }

    /** The fields that are set, as {name=value, ...}. */
    @Override
    public String toString() {
        String[][] fields = {{"serverID", serverID}, {"serverName", serverName}, {"gameRoleName", gameRoleName},
                {"gameRoleID", gameRoleID}, {"gameUserLevel", gameUserLevel}, {"vipLevel", vipLevel},
                {"gameBalance", gameBalance}, {"partyName", partyName}, {"roleCreateTime", roleCreateTime},
                {"partyId", partyId}, {"gameRoleGender", gameRoleGender}, {"gameRolePower", gameRolePower},
                {"partyRoleId", partyRoleId}, {"partyRoleName", partyRoleName}, {"professionId", professionId},
                {"profession", profession}, {"friendlist", friendlist}};
        StringBuilder text = new StringBuilder("{");
        for (String[] field : fields) {
            if (field[1] != null) {
                text.append(text.length() > 1 ? ", " : "").append(field[0]).append('=').append(field[1]);
            }
        }
        return text.append('}').toString();
    }
}
