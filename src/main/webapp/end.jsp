<% session.invalidate(); %>Session ended.
