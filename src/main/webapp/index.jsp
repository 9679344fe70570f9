<%@ taglib uri="http://cj.com/live" prefix="live" %>
Live sessions: <live:getLive/>
<live:getLive id="count"/>Stored as count: <%= count %>
