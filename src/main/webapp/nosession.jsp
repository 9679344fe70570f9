<%@ page session="false" %><%@ taglib uri="http://cj.com/live" prefix="live" %>
Live sessions: <live:getLive/>
