<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="wf" uri="/workflow-tags" %>
<html>
<head>
<title>流程图</title>
<script>
var scriptroot = '<%= request.getContextPath() %>';
function cancelTask(taskId) { alert('取消任务 ' + taskId); }
function cancelConcurrencyTask(taskId) { alert('取回任务 ' + taskId); }
function changeProcess(nodeId) {}
function change(i, nodeId) {}
</script>
</head>
<body>
<h3>流程图（任务 ${param.task}，带处理信息）</h3>
<wf:processImageTokenPop task="${param.task}" isurger="true" canCancel="true" />
<h3>流程图</h3>
<wf:processImageToken task="${param.task}" />
</body>
</html>
